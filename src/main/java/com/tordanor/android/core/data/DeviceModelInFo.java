/*
 * Describes a device model by seven Build-style strings and collects issue names for it. equals
 * and hashCode both go through fields(), so they cover only the seven strings and ignore
 * issuesSet. A set of known models can therefore be searched with a model built without any
 * issues.
 */
package com.tordanor.android.core.data;

import java.util.HashSet;
import java.util.Set;

/**
 * A device model named by its Build fields (in Build's alphabetical order), with the names of its
 * known issues. Two models are equal when all seven fields are.
 */
public class DeviceModelInFo {
    private final String board;
    private final String brand;
    private final String device;
    private final String hardware;
    private final String manufacturer;
    private final String model;
    private final String product;

    public Set<String> issuesSet = new HashSet<>();

    public DeviceModelInFo(String board, String brand, String device, String hardware,
                           String manufacturer, String model, String product, Issues... issues) {
        this.board = board;
        this.brand = brand;
        this.device = device;
        this.hardware = hardware;
        this.manufacturer = manufacturer;
        this.model = model;
        this.product = product;
        // Issues are stored by name; empty varargs leave the set empty, and a repeated issue is
        // kept once.
        for (Issues issue : issues) {
            issuesSet.add(issue.name());
        }
    }

    private String[] fields() {
        return new String[]{board, brand, device, hardware, manufacturer, model, product};
    }

    @Override
    public boolean equals(Object o) {
        // Arrays.equals compares element by element and treats two nulls as equal, so a missing
        // field matches a missing field.
        return o instanceof DeviceModelInFo && java.util.Arrays.equals(fields(), ((DeviceModelInFo) o).fields());
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(fields());
    }
}
