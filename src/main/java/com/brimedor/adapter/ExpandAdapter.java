/*
 * Declares an empty class with no members or behavior.
 */
package com.brimedor.adapter;

public class ExpandAdapter {
}
