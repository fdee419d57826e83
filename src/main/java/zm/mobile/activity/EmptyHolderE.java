/*
 * Declares an empty package-private class with no fields or methods.
 */
package zm.mobile.activity;

class EmptyHolderE {
}
