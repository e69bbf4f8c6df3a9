package com.selnoren.making;

/**
 * The adapter of full-screen product images that Fragment_FullScreenViewActivity declares a field of. The field is
 * never used (that screen shows one image, without a pager), so nothing calls a member of it.
 */
class Adapter_FullScreenImageAdapter {
}
