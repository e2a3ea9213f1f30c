package com.zaltatro.framework.component.base;

import java.io.Serializable;

/**
 * 可序列化实体类的标记接口
 * 
 */
public interface Model extends Serializable {
}
