package com.dalvotix.client.util;

/**
 * The blur process BlurCache holds; the blur itself runs through NativeBlurProcess.
 */
class DefaultBlurProcess implements BlurProcess {
}
