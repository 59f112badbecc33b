// Stand-in for Firebase Realtime Database's MutableData: the data a transaction edits.
package com.google.firebase.database;

public class MutableData {
    private final Object[] box;
    private final String[] segs;

    MutableData(Object[] box, String[] segs) {
        this.box = box;
        this.segs = segs;
    }

    public MutableData child(String path) {
        String[] sub = Repo.segs(path);
        String[] all = new String[segs.length + sub.length];
        System.arraycopy(segs, 0, all, 0, segs.length);
        System.arraycopy(sub, 0, all, segs.length, sub.length);
        return new MutableData(box, all);
    }

    public Object getValue() {
        return Mapper.toJava(Repo.get(box[0], segs));
    }

    public void setValue(Object value) {
        box[0] = Repo.set(box[0], segs, 0, Mapper.serialize(value));
    }
}
