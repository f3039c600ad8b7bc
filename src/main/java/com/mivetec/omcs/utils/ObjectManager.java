/*
 * Wraps a ConcurrentHashMap so that several threads can add, look up and remove entries without
 * locking.
 */
package com.mivetec.omcs.utils;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A keyed store that the engine's and the view's threads share.
 */
public class ObjectManager<K, V> {
    private final ConcurrentHashMap<K, V> objects = new ConcurrentHashMap<K, V>();

    public boolean containsKey(K key) {
        return objects.containsKey(key);
    }

    public void add(K key, V value) {
        // An existing key's value is replaced; a null key or value throws, as ConcurrentHashMap
        // does.
        objects.put(key, value);
    }

    public V get(K key) {
        return objects.get(key);
    }

    public void remove(K key) {
        objects.remove(key);
    }

    public Collection<V> values() {
        // A live view of the map, not a copy.
        return objects.values();
    }

    public void clear() {
        objects.clear();
    }
}
