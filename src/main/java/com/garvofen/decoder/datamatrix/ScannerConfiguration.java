package com.garvofen.decoder.datamatrix;

/**
 * Set of scanner constants.
 */
public interface ScannerConfiguration {
    // константы
    public static final int _DATAMATRIX_DISTANCE_JUMP_MIN = 1; // размер короткой линии
    public static final int _DATAMATRIX_DISTANCE_JUMP_DETECT_VERSION = 3; // для воспределения размеров матрицы имеются прогрессивные шаги (вначале большой потом всё меньше и меньше)
    public static final int _DATAMATRIX_DISTANCE_JUMP_CURRENT = 4;
    /**
     * The side length is divided by this to get the start offset in the fourth point search, e.g.
     * a 200 pixel side gives a step of 5 pixels.
     */
    public static final float _DATAMATRIX_DISTANCE_JUMP = 40F;	   // на n пикселей перескакивает поиск линии при определении типа линии
    // (сплошная или точечная) - определяется максимальное расстояние по оси
    public static final int _DATAMATRIX_LINEDM_COUNT = 16;	// количество анализируемых линий при поиске сплошных линий

    public static final int _DATAMATRIX_LINE_SCAN_COUNT = 12;	// количество сканируемых линий в обоих направлениях
    public static final int _DATAMATRIX_MIN_LINE_SIZE = 10;	// минимальное количество точек на линии
    public static final float _DATAMATRIX_STEP_PERSENT_LINE = 5.0F;	// на сколько процентов уменьшается линия по краям

    // поиск точки под углом
    public static final int _DATAMATRIX_POINT_CONTROL_COUNT = 32;		// количество контрольных направлений для поиска четвертой точки
    /**
     * Probe length as a percentage of the p1-p2 side in the fourth point search, e.g. 65% of 200
     * pixels gives 130.
     */
    public static final float _DATAMATRIX_PRESENT_LINE_FOR_4_POINT = 65.0F; 	// согласно грани ищется 4 точка из 2-х предыдущих
    public static final int _DATAMATRIX_MAX_DIST_LINE     = 225; // максимальная длина линии до которой допускается прохождения без отклонения
    /**
     * A probe is accepted once the percentage from AdvMath.percentsCount for the line colour falls
     * below this value.
     */
    public static final float _DATAMATRIX_PERSENT_FOR_LINE_FOUR_POINT = 1.75F; // % на который допускается различие в цвете
    // при проверки четвертой точки (помного, не точного определения 3 точек)
    public static final float _DATAMATRIX_STEP_PERSENT_L_LINE = 30.0F;	// % изменения длина линии при поиске четвертой точки

    public static final float _STEP_FOR_THRESHOLD_CHANGE_ = 0.07F;
    public static final int _DEFAULT_NUMBER_OF_THRESHOLD_CHANGES_ = 3;

    //color
    public static final int _PERCENT_OF_ACTIVE_COLOR_IN_BINARY_MODULE = 50;
    /**
     * Margin in pixels kept from every image edge while lines are searched.
     */
    public static final int _SEARCH_AREA_EDGE = 3;
    public static final int _VALID_BINARY_MATRIX_BLACK_MODULES_COUNT = 2;
    public static final int _NUMBER_OF_PIXELS_IN_2_GIPOTENUZA_IN_BINARY_MODULE = 7;

    /**
     * Both limits are passed unchanged to Geometry.IsSquareCorrect.
     */
    public static final int _GEOMETRY_CHECK_MAX_DIFFERENCE_BETWEEN_ANGLES = 60;
    public static final float _GEOMETRY_CHECK_MAX_DIFFERENCE_BETWEEN_SIDES = 3.0F;

}
