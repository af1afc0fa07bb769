/*
 * Declares a TypeToken for Any, private to this file, captured through subclassing.
 */
package com.github.salomonbrys.kotson

import com.google.gson.reflect.TypeToken

private class SimpleSerializeTypeToken : TypeToken<Any>()
