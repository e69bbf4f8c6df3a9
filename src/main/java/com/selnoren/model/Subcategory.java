package com.selnoren.model;

/**
 * A subcategory of a Category (its "subcategories"); no screen reads its fields.
 */
public class Subcategory {
}
