package com.alipay.oceanbase.obproxy.data;

/**
 * A key with a value, ordered by the key alone, e.g. a range partition's upper bound and its
 * partition id.
 */
public class ObComparableKV<K extends Comparable<K>, V> implements Comparable<ObComparableKV<K, V>> {
    public K key;
    public V value;

    public ObComparableKV(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public int compareTo(ObComparableKV<K, V> other) {
        return key.compareTo(other.key);
    }

    @Override
    public String toString() {
        return "ObComparableKV [key=" + key + ", value=" + value + "]";
    }
}
