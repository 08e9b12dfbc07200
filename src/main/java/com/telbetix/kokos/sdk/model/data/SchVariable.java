package com.telbetix.kokos.sdk.model.data;

/**
 * A variable that a dynamism of a scheda sets.
 */
public class SchVariable {
}
