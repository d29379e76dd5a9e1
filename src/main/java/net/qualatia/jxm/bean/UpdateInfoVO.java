/*
 * Data class with no fields or methods of its own.
 */
package net.qualatia.jxm.bean;

public class UpdateInfoVO {
}
