/*
 * Empty marker interface; it declares no methods or constants for implementers.
 */
package com.tellavo.zao.energy.api;

public interface EnergyTag {
}
