package unnamed;

/**
 * Receives what ImageLoader decodes, fitted to this target's width and height.
 */
public abstract class SizedTarget<T> {
    final int width;
    final int height;

    public SizedTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract void onResourceReady(T resource, LoadAnimation animation);
}
