/*
 * Creates an empty ArrayList whose element type is inferred from the call site.
 */
package com.brineria.kaouyu.util;

import java.util.ArrayList;

/**
 * 集合工具
 */
public class JListKit {

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<T>();
    }
}
