package com.telbetix.kokos.sdk.model.data;

/**
 * A component that a dynamism of a scheda refreshes.
 */
public class DynamismTarget {
}
