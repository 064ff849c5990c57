/*
 * Declares an empty class with no members or behaviour.
 */
package com.n.herr.myapplication

class _navig() {

}
