package com.brineria.kaouyu.util;

/**
 * 文件服务。项目里只声明了该类型的字段，没有调用任何成员。
 */
public class FileService {
}
