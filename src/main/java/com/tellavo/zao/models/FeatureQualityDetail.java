/*
 * Class with no fields or methods; it carries only its type.
 */
package com.tellavo.zao.models;

public class FeatureQualityDetail {
}
