/*
 * Holds an id string and a long time. Lombok's @Data generates the getters, setters, equals,
 * hashCode and toString, and @ConstructorProperties names the constructor arguments for bean
 * tools.
 */
package com.letv.tracker.env;

import java.beans.ConstructorProperties;

import lombok.Data;

@Data
public class Bootup {
    @ConstructorProperties({"id", "time"})
    public Bootup(final String id, final long time) {
        this.id = id;
        this.time = time;
    }

    private String id;
    private long time;
}
