/*
 * Holds a single freq value kept as a string. Lombok's @Data generates its accessors, equals,
 * hashCode and toString.
 */
package com.letv.tracker.env;

import java.beans.ConstructorProperties;

import lombok.Data;

@Data
public class CpuCore {
    @ConstructorProperties({"freq"})
    public CpuCore(final String freq) {
        this.freq = freq;
    }

    private String freq;
}
