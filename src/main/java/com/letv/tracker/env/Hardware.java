/*
 * Holds a device description as plain mutable fields: a model string, a Type, a Cpu, a Storage
 * block, a Battery, a Vendor and a list of Screen entries. The nested objects and both lists are
 * created with each Hardware and never replaced, so their getters never return null and callers
 * fill them in place. Only model and type start as null. RequestBuilder.build reads model, vendor
 * name, CPU, memory capacity and battery status from it, and skips any string among those that is
 * null.
 */
package com.letv.tracker.env;

import java.util.ArrayList;
import java.util.List;

/**
 * The device the Environment report describes: vendor, model, type, CPU, screens, storage and
 * battery. Environment fills it in at init and from its broadcast receivers.
 */
public class Hardware {
    /**
     * Phone is the only constant, so a type that has been set is always Phone; an unset type stays
     * null.
     */
    public enum Type { Phone }

    /** The processor: architecture, core count and maximum frequency. */
    public static class Cpu {
        private String archit;
        /**
         * Stays 0 until set; RequestBuilder.build then reports "0" cores rather than leaving the
         * entry out, since String.valueOf of an int is never null.
         */
        private int coreNum;
        private String maxfreq;

        public String getArchit() { return archit; }
        public void setArchit(String archit) { this.archit = archit; }
        public int getCoreNum() { return coreNum; }
        public void setCoreNum(int coreNum) { this.coreNum = coreNum; }
        public String getMaxfreq() { return maxfreq; }
        public void setMaxfreq(String maxfreq) { this.maxfreq = maxfreq; }
    }

    /** The memory's capacity, as /proc/meminfo gives it. */
    public static class Memory {
        private String capacity;

        public String getCapacity() { return capacity; }
        public void setCapacity(String capacity) { this.capacity = capacity; }
    }

    /** Memory, the data partition and the external volumes. */
    public static class Storage {
        private final Memory memory = new Memory();
        private final ExternalStorage innerStorage = new ExternalStorage();
        /**
         * getExternalStorages hands out this list itself, so additions made through it or through
         * addExternalStorage land in the same list.
         */
        private final List<ExternalStorage> externalStorages = new ArrayList<>();

        public Memory getMemory() { return memory; }
        public ExternalStorage getInnerStorage() { return innerStorage; }
        public List<ExternalStorage> getExternalStorages() { return externalStorages; }
        public void addExternalStorage(ExternalStorage storage) { externalStorages.add(storage); }
    }

    private final Vendor vendor = new Vendor();
    private final Cpu cpu = new Cpu();
    private final Storage storage = new Storage();
    private final Battery battery = new Battery();
    /**
     * getScreens returns this list itself and addScreenList appends to it; duplicates are kept.
     */
    private final List<Screen> screens = new ArrayList<>();
    private String model;
    private Type type;

    public Vendor getVendor() { return vendor; }
    public Cpu getCpu() { return cpu; }
    public Storage getStorage() { return storage; }
    public Battery getBattery() { return battery; }
    public List<Screen> getScreens() { return screens; }
    public void addScreenList(Screen screen) { screens.add(screen); }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }
}
