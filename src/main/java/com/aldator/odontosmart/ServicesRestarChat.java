/*
 * Empty public class with no fields or methods.
 */
package com.aldator.odontosmart;

public class ServicesRestarChat {}
