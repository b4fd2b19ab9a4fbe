package com.valnoro.kjsigrm.screen;

import com.valnoro.kjsigrm.recipe.RecipeData;

/** A simple label + editor-mode pair for line items in the hub panels. */
record RecipeRow(String label, RecipeData.Mode mode) {
}
