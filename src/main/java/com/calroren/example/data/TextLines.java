/*
 * Holds an array of text lines, reachable only within its package.
 */
package com.calroren.example.data;

public class TextLines
{
    String[] lines;
}
