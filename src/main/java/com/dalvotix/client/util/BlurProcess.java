/*
 * A marker type for blur implementations that declares no methods.
 */
package com.dalvotix.client.util;

interface BlurProcess {
}
