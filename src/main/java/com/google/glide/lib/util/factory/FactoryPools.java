/*
 * Builds object pools that fall back to a factory when empty and reset objects on the way back in.
 * Each public create method wraps a support-library Pools.Pool in a private FactoryPool and pairs
 * it with a Factory and a Resetter. Plain pools share a no-op resetter, and list pools get one
 * that clears the list. Acquire takes from the inner pool or creates a new object, and release
 * resets the object before offering it back. Objects implementing Poolable also have their
 * ReleaseGuard flipped on every acquire and release, so code still holding a released object can
 * detect it.
 */
package com.google.glide.lib.util.factory;

import android.support.annotation.NonNull;
import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {

    /**
     * Capacity used only by the no-argument createListPool; the other create methods take the size
     * from the caller.
     */
    private static final int DEFAULT_POOL_SIZE = 20;
    private static final String TAG = "FactoryPools";

    /**
     * One shared instance serves every element type; getNoOpResetter casts it, and the cast holds
     * because reset ignores its argument.
     */
    private static final Resetter<Object> NOOP_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(@NonNull Object object) {
                    // Do nothing.
                }
            };

    private FactoryPools() {
    }

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> createSimplePool(int size,
            @NonNull Factory<T> factory) {
        // SimplePool is not synchronized, so this pool suits use from a single thread;
        // createSynchronizedPool is the variant for shared access.
        return createPool(new Pools.SimplePool<T>(size), factory);
    }

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(int size,
            @NonNull Factory<T> factory) {
        return createPool(new Pools.SynchronizedPool<T>(size), factory);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> createListPool() {
        return createListPool(DEFAULT_POOL_SIZE);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> createListPool(int size) {
        // List pools are always synchronized and clear each list on release, so an acquired list
        // starts empty even when it is reused.
        return createPool(new Pools.SynchronizedPool<List<T>>(size),
                new Factory<List<T>>() {
                    @NonNull
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> object) {
                        object.clear();
                    }
                });
    }

    @NonNull
    private static <T extends Poolable> Pools.Pool<T> createPool(@NonNull Pools.Pool<T> pool,
            @NonNull Factory<T> factory) {
        return createPool(pool, factory, FactoryPools.<T>getNoOpResetter());
    }

    @NonNull
    private static <T> Pools.Pool<T> createPool(@NonNull Pools.Pool<T> pool,
            @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    @NonNull
    private static <T> Resetter<T> getNoOpResetter() {
        //noinspection unchecked
        return (Resetter<T>) NOOP_RESETTER;
    }

    /**
     * Objects that carry a {@link ReleaseGuard}, which the pool marks as released or not
     * whenever the object is released to or acquired from the pool.
     */
    public interface Poolable {
        @NonNull
        ReleaseGuard getGuard();
    }

    /**
     * Resetter used to clear data from reused objects.
     *
     * @param <T> The type of object whose data will be reset.
     */
    public interface Resetter<T> {
        void reset(@NonNull T object);
    }

    public interface Factory<T> {
        T create();
    }

    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final Pools.Pool<T> pool;

        FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory,
                @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // The inner pool returns null when it holds nothing, and that is the only case in
            // which a new object is created.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }

            // Lists and other non-Poolable types skip the guard entirely.
            if (result instanceof Poolable) {
                ((Poolable) result).getGuard().setReleased(false);
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T object) {
            // The guard is marked before reset, so the object reads as released even when the
            // inner pool is full, release returns false and the object is dropped.
            if (object instanceof Poolable) {
                ((Poolable) object).getGuard().setReleased(true);
            }
            resetter.reset(object);
            return pool.release(object);
        }
    }
}
