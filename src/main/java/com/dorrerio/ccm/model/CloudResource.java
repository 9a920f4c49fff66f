/*
 * Empty class with no fields or methods of its own.
 */
package com.dorrerio.ccm.model;

public class CloudResource {
}
