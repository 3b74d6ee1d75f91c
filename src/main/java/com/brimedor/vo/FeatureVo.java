package com.brimedor.vo;

/** A featured event: the same fields as an upcoming one. */
public class FeatureVo extends ComingVo {
}
