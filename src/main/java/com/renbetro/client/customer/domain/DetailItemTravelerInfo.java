/*
 * Declares no members, so an instance has only the state that DetailItemBase gives it.
 */
package com.renbetro.client.customer.domain;

public class DetailItemTravelerInfo extends DetailItemBase {
}
