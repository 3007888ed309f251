// Stand-in for the host platform's pivot-analysis column types.
package kd.bos.entity.qing;

public enum QingFieldType {
    String(0), Int(1), Number(2), Date(3), DateTime(4), Boolean(5);

    private final int number;

    QingFieldType(int number) {
        this.number = number;
    }

    public int toNumber() {
        return number;
    }
}
