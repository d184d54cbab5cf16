/*
 * Declares Task, an empty interface with no methods to implement.
 */
package cn.com.cysalia.place.dispatche;

public interface Task {
}
