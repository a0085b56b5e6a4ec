/*
 * Plain mutable holder for a block list's settings, with ids kept sorted ascending by the TreeSet
 * and tags held without duplicates.
 */
package com.elvalio.itelmobiledialer.service.contactblock;

import java.util.HashSet;
import java.util.TreeSet;

public final class BlockListState {
    public boolean enabled = false;
    public String name;
    public int count = 0;
    public int index = 0;
    public TreeSet<Integer> ids = new TreeSet<>();
    public HashSet<String> tags = new HashSet<>();

}
