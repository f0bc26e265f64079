/*
 * Holds same-typed ASN.1 elements under one tag. Decoding builds one item per remaining element
 * using the factory, and encoding joins the items' encodings in order.
 */
package PriviMex;

import java.util.Vector;
import java.util.function.Supplier;

/**
 * A SEQUENCE OF or SET OF values of one type.
 */
class Asn1List<T extends Asn1Object> extends Asn1Object {
    protected final Vector<T> items = new Vector<>();
    private final Supplier<T> factory;

    public Asn1List(int tag, Supplier<T> factory) {
        super(tag);
        this.factory = factory;
    }

    public void add(T item) {
        items.add(item);
    }

    public T get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    @Override
    protected void decodeContent(DerReader reader) {
        // Clearing first makes a repeated decode replace the earlier items instead of appending to
        // them.
        items.clear();
        while (reader.hasMore()) {
            T item = factory.get();
            item.read(reader);
            items.add(item);
        }
    }

    @Override
    protected byte[] encodeContent() {
        return concat(items.toArray(new Asn1Object[0]));
    }
}
