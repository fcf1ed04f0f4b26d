package app.study;

public class CurveSampler {
    public int count = 3;
    public int index;
    public String note;
    public String subtitle;
    public String tag;
    public String title;
    public boolean enabled = false;
    public double[] values = new double[]{999.0, 999.0, 999.0, 999.0};

    public double evaluate() {
        if (this.count < 4) {
            // Counts 1 to 3 read values[count - 1] directly; a count of 0 or less indexes out of
            // bounds.
            return this.values[this.count - 1];
        }
        // Beyond the third step: linear growth from values[2] with slope values[3]
        return this.values[2] + this.values[3] * ((double) (this.count - 3));
    }
}
