/*
 * Mutable inputs for one CobbleGen Galore recipe, read by CobbleGenWriter.build.
 */
package com.valnoro.kjsigrm.recipe;

public class CobbleGenData {
    public String left = "";
    public String right = "";
    public String result = "";
    public int resultCount = 1;
    public int speed = 1;
    public String modifier = "";
}
