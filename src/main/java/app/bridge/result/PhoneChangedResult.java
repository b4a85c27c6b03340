/*
 * Empty type with no fields or methods, so an instance carries no data beyond its type.
 */
package app.bridge.result;

public class PhoneChangedResult {
}
