/*
 * Declares an empty final class with no members, state or behaviour.
 */
package com.selnoren.making;

public final class Fragment_Farmer_Registration$29$$ExternalSyntheticBackport0 {
}
