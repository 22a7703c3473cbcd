/*
 * Turns a byte count into a short readable size string, choosing the largest unit from B up to TB
 * whose value is at least 1. It divides by 1024 one step at a time and rounds the result half up
 * with BigDecimal.
 */
package com.syvonix.finochat.util;

import java.math.BigDecimal;

/**
 * 格式化文件大小
 */

public class FileSizeFormatter {

    public static String formatSize(long originSize) {       //byte
        // Float division keeps the fraction, so 1536 bytes gives 1.5 here rather than 1.
        double size = (double) (originSize / 1024f);    //kb
        // Anything under 1024 bytes, negatives included, is printed as the raw byte count, so -5
        // gives "-5B".
        if (size < 1) {
            if (originSize == 0) {
                return "0" + "B";
            } else {
                return originSize + "B";
            }
        }

        size /= 1024;   //mb
        if (size < 1) {
            // Multiplying back by 1024 turns the MB value back into KB; 1536 bytes gives 1.5,
            // which rounds half up to "2KB".
            BigDecimal bigDecimal = new BigDecimal(Double.toString(size * 1024));
            return bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        size /= 1024;   //gb
        if (size < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(size * 1024));
            // MB, GB and TB all keep two decimals, so 1.5 MiB prints as "1.50MB".
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        size /= 1024;   //Tb
        if (size < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(size * 1024));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        } else {
            BigDecimal bigDecimal = new BigDecimal(size);
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
        }
    }
}
