// Stand-in for PayU's com.payu.magicretry.MagicRetryFragment (type only: no payment page here).
package com.payu.magicretry;

public class MagicRetryFragment {
}
