package com.brineria.kaouyu.entity;

/**
 * 模考试卷对应的商品
 */
public class BizProduct {
}
