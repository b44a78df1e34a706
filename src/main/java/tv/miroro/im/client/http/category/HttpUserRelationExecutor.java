/*
 * Declares an empty executor class with no fields or methods.
 */
package tv.miroro.im.client.http.category;

public class HttpUserRelationExecutor {
}
