/*
 * Empty abstract base that marks post models as IModel types.
 */
package com.tellavo.zao.models;

public abstract class BasePost implements IModel {

}
