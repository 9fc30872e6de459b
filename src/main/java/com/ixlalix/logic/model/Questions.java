/*
 * Declares an empty class with no fields, mappings or methods.
 */
package com.ixlalix.logic.model;

public class Questions {
}
