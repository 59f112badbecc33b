// Stand-in for Firebase Realtime Database's snapshot.IndexedNode: wraps the Node a DataSnapshot holds.
package com.google.firebase.database.snapshot;

public class IndexedNode {
    private final Node node;

    public IndexedNode(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }
}
