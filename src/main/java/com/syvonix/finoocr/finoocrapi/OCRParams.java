/*
 * Declares no members; any implementing type can be passed to OCRService.start.
 */
package com.syvonix.finoocr.finoocrapi;

public interface OCRParams {
}
