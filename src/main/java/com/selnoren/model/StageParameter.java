package com.selnoren.model;

/**
 * A parameter of a crop stage; the observation form keeps a list of them but reads nothing from it yet.
 */
public class StageParameter {
}
