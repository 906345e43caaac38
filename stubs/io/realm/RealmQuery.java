// Replacement for Realm's library, whose engine runs only on Android's native libraries: a query over the
// objects of one class, matching string fields case-sensitively as Realm does by default.
package io.realm;

import java.lang.reflect.Field;

public class RealmQuery<E> {
    private final RealmResults<E> results;

    RealmQuery(RealmResults<E> objects) {
        results = objects;
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        results.removeIf(object -> !value(object, fieldName).startsWith(value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        results.removeIf(object -> !value(object, fieldName).equals(value));
        return this;
    }

    public long count() {
        return results.size();
    }

    /**
     * Returns the same list the query filtered, fixed at this point, whereas Realm's results
     * update live as the data changes.
     */
    public RealmResults<E> findAll() {
        return results;
    }

    public E findFirst() {
        return results.isEmpty() ? null : results.get(0);
    }

    static Field field(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }

    private static String value(Object object, String fieldName) {
        try {
            return (String) field(object.getClass(), fieldName).get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName, e);
        }
    }
}
