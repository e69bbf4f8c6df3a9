/*
 * Holds four read-only float figures for a collection target: the assigned target, the total
 * collected, the pending amount and a percentage, all zero by default.
 */
package com.selnoren.model;

public class CollectionWiseTargetAchievement {
    float assignedCollectionTarget, TotalCollection, pendingTarget, percentage;

    public float getAssignedCollectionTarget() {
        return assignedCollectionTarget;
    }

    public float getTotalCollection() {
        return TotalCollection;
    }

    public float getPendingTarget() {
        return pendingTarget;
    }

    public float getPercentage() {
        return percentage;
    }
}
