package com.tellavo.zao.models;

/**
 * 实体类接口
 */

public interface IModel {


}
