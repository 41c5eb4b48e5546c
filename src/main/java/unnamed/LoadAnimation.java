package unnamed;

/**
 * How a loaded resource would be animated in; ImageLoader hands none.
 */
public interface LoadAnimation {
}
