/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.example.administrator.yao;

public class SetName {
}
