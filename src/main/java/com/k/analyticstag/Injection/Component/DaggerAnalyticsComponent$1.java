/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.k.analyticstag.Injection.Component;

class DaggerAnalyticsComponent$1 {
}
