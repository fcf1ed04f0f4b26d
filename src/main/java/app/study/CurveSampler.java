package app.study;

public class CurveSampler {
    public int count = 3;
    public int id;
    public String description;
    public String job;
    public String grade;
    public String name;
    public boolean enabled = false;
    public double[] prices = new double[]{999.0, 999.0, 999.0, 999.0};

    public double evaluate() {
        if (this.count < 4) {
            // Counts 1 to 3 read prices[count - 1] directly; a count of 0 or less indexes out of
            // bounds.
            return this.prices[this.count - 1];
        }
        // Beyond the third step: linear growth from prices[2] with slope prices[3]
        return this.prices[2] + this.prices[3] * (this.count - 3);
    }
}
