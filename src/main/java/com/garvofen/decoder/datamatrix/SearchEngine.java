package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.geometry.Line;
import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.compatibility.Arrays;
import com.garvofen.decoder.specifications.datamatrix.ECC200.CodeGeometry;
import com.garvofen.decoder.tools.Geometry;
import com.garvofen.decoder.tools.PointsSession;
import com.garvofen.decoder.tools.TPoint;

/**
 * Recognizes DataMatrix code on the image.
 */
public class SearchEngine extends LPatternSearcher {

	/**
	 * getSearchResult reads searchResult only while this is true.
	 */
	private boolean hasResult;
	private MatrixSearchResult searchResult;
	
	/*
	 * Четыре точки устоновленные в определении линий
	 */
	protected int p1x;
	/**
	 * p1 to p3 come from the current L-pattern, p4 from findFourPoint; all four are rewritten by
	 * setDefaultOrderForPoints and adjustPoints.
	 */
	protected int p1y;
	protected int p2x;
	protected int p2y;
	protected int p3x;
	protected int p3y;
	protected int p4x;
	protected int p4y;

	/**
	 * MUST BE CALLED ONCE ON START!!!
	 */
	@Override
	protected void init(){
		hasResult = false;
		searchResult = new MatrixSearchResult();
		super.init();
	}

	/**
	 * Tries L-patterns in sorted order and keeps the first that passes every check. Every call
	 * clears the previous result first.
	 */
	protected boolean findDataMatrix(){
	    PointsSession pointsSession = factory.getSession();
		hasResult = false;
		// ищем линии у которых 2 ближайших потенциальных точё не пересекаются
		// с краем допустимой области (не находятся на краях изображения)
		setSearchArea(ScannerConfiguration._SEARCH_AREA_EDGE, ScannerConfiguration._SEARCH_AREA_EDGE, width - ScannerConfiguration._SEARCH_AREA_EDGE, height-ScannerConfiguration._SEARCH_AREA_EDGE);
		findLines(); // сначала ищем линии
		//ищем уголь между ними
		setSearchArea(0, 0, width, height);
		determinateLinesAngles();
		extendLines();
		findLPatterns(); // сначала ищем L-паттерны
		oderPatternsForSearch(); // сортируем L-паттерны по ближайшим линиям - ненужные исключаем

        // Points are borrowed from the session and returned through freeSession at the end of this
        // method.
        TPoint firstCorner = pointsSession.getPoint();
        TPoint secondCorner = pointsSession.getPoint();
        TPoint midCorner = pointsSession.getPoint();
        TPoint fouthCorner = pointsSession.getPoint(); // 4 point(search)



		for( int f = 0; f < patternsCount; f++ )
		{
			LPattern patternBuffer = patternsBuffer[f];
			p1x = patternBuffer.p1x;
			p1y = patternBuffer.p1y;
			p2x = patternBuffer.p2x;
			p2y = patternBuffer.p2y;
			p3x = patternBuffer.p3x;
			p3y = patternBuffer.p3y;

			// пытаемся найти 4-ую точку
			if( findFourPoint() )
			{
				setDefaultOrderForPoints();
				// отсеять лишние точки (экстирополировав линии)

                adjustPoints();

                // проверяем правильность геологии найденного четырехугольника
                firstCorner.set(p1x, p1y);
                secondCorner.set(p4x, p4y);
                midCorner.set(p3x, p3y);
                fouthCorner.set(p2x, p2y);

                if(Geometry.IsSquareCorrect(firstCorner, secondCorner, midCorner, fouthCorner, ScannerConfiguration._GEOMETRY_CHECK_MAX_DIFFERENCE_BETWEEN_ANGLES, ScannerConfiguration._GEOMETRY_CHECK_MAX_DIFFERENCE_BETWEEN_SIDES))
                {
                    // определяем размер

                    int version = estimateModulesCount(0);
                    if(version!=-1)
                        version = estimateModulesCount(version);

                    if(version!=-1)
                    {
                            // searchResult is reused between calls and written only on success.
                            searchResult.setCorners(p1x,p1y,p2x,p2y,p3x,p3y,p4x,p4y);
                            searchResult.setModulesCount(version);
                            hasResult = true;

                            break;


                    }
                }
			}
		}

		factory.freeSession(pointsSession);
		return hasResult;

	}

	protected MatrixSearchResult getSearchResult(){
		if(!hasResult)
			throw new IllegalStateException("Last search operation was not successful. Scanner does not have result.");
		return searchResult;
	}

	/**
	* Поиск четвертой точки наш алгоритм
	*/
	protected boolean findFourPoint()
	{
		// For the binary values 0 and 0xFF, the XOR gives the other colour.
		int color = linesColor;
		int sColor = color ^ 0xFF;

        PointsSession pointsSession = factory.getSession();
        TPoint currentPoint = pointsSession.getPoint();
        TPoint currentPoint2 = pointsSession.getPoint();
        TPoint lineEnd = pointsSession.getPoint();
        TPoint lineEnd2 = pointsSession.getPoint();
        TPoint fourP = pointsSession.getPoint();


		// directions between the known corners
		int direction1 = TPoint.getDirection(p1x, p1y, p3x, p3y);
		int opposit_direction = (Geometry.angleToStandardRange( direction1 + 180 ));
		int corner_direction = TPoint.getDirection(p2x, p2y, p3x, p3y);
		int direction2 = TPoint.getDirection(p2x, p2y, p1x, p1y);

		
		// Start offset beyond corner p3, e.g. a 200 pixel side gives 200 / 40 = 5, never less than
		// 4.
		int eps = AdvMath.round(AdvMath.round(Line.getLength(p2x, p2y, p3x, p3y)) / ScannerConfiguration._DATAMATRIX_DISTANCE_JUMP);
		if(eps < 4) // at least
			eps = 4;
		
		// точку смещаем если она за границей поиска
		currentPoint.set(p3x, p3y); // 3 четвер угол
		currentPoint.shiftPointTo(corner_direction, eps);

		boolean inSA = insideSearchArea(currentPoint);
		// The offset shrinks one pixel at a time, down to 1, until the start point is inside the
		// search area. If no offset fits, the search fails.
		while(!inSA && eps > 1)
		{
			// shift for to nax length
			eps --;
			currentPoint.set(p3x, p3y);
			currentPoint.shiftPointTo(corner_direction, eps);
			inSA = insideSearchArea(currentPoint);
		}
		
		if(!inSA)
		{
            factory.freeSession(pointsSession);
			return false;
		}
		
		// вычисляем дилину предпологаемой линии
		int lineLen = AdvMath.round(Line.getLength(p2x, p2y, p1x, p1y));
		// Probe length is 65% of the p1-p2 side, e.g. 200 pixels gives 130.
		int checkContours = AdvMath.round(AdvMath.percentsValue(lineLen, ScannerConfiguration._DATAMATRIX_PRESENT_LINE_FOR_4_POINT));
		
		// определяем направление поиска
        int direction_first = Geometry.GetMiddleAngleBetweenAngles(opposit_direction, Geometry.GetMiddleAngleBetweenAngles(opposit_direction, direction2));
        int difference = Geometry.GetDifferenceFromFirstAngle(direction_first, direction2);
        int direction;
        if(difference > 0)
            direction = 1;
        else direction = -1;
     	// end angle
     	int angle_end = Geometry.angleToStandardRange( direction2 + direction * (15 + Math.abs(difference + direction * 15)));

        difference = direction_first;

     	boolean fourPointFind = false;
     	// 1. Определяем является ли нашей направление поиска границей
     	while( (difference != angle_end ) && (!fourPointFind) )
     	{
     		lineEnd.set(currentPoint.Coordinate_X, currentPoint.Coordinate_Y); 
     		lineEnd.shiftPointTo(difference, checkContours);
     		
     		if( insideSearchArea( lineEnd ) )
     		{
                bwCounter.setUp(currentPoint,lineEnd);
     			bwCounter.countColors();
                int firstColorCount = bwCounter.getColorCount(color);
				float pers = AdvMath.percentsCount( bwCounter.getColorCount(sColor)+firstColorCount, firstColorCount);
				if( pers < ScannerConfiguration._DATAMATRIX_PERSENT_FOR_LINE_FOUR_POINT )
					fourPointFind = true;
     		}
     		difference = Geometry.angleToStandardRange( difference + direction );
     	}
     	
     	// 2. ищем по второй линии такую что находится на максимальной длинне относительно искомой точки
     	if( !fourPointFind )
     	{
            factory.freeSession(pointsSession);
			return false;
     	}
    	
        // The second side repeats the same scheme, starting just beyond p1 along the p2-p1
        // direction.
        eps = AdvMath.round(AdvMath.round(Line.getLength(p2x, p2y, p1x, p1y)) / ScannerConfiguration._DATAMATRIX_DISTANCE_JUMP);
        if(eps < 4) // at least
            eps = 4;
        // точку смещаем если она за границей поиска
        currentPoint2.set(p1x, p1y); 
        currentPoint2.shiftPointTo(direction2, eps);
        inSA = insideSearchArea(currentPoint2);
        while(!inSA && eps > 1)
        {
        	// shift for to nax length
        	eps --;
        	currentPoint2.set(p1x, p1y);
        	currentPoint2.shiftPointTo(direction2, eps);
        	inSA = insideSearchArea(currentPoint2);
        }
    	if( !inSA )
        {
            factory.freeSession(pointsSession);
    		return false;
        }

    	lineLen = AdvMath.round( Line.getLength(p2x, p2y, p3x, p3y) );
    	// Here the probe is 75% of the p2-p3 side.
    	checkContours = AdvMath.round( AdvMath.percentsValue(lineLen, 75.0F ) );
    	// определяем направление поиска
    	direction_first = Geometry.GetMiddleAngleBetweenAngles(direction1, Geometry.GetMiddleAngleBetweenAngles(corner_direction, direction1));
    	difference = Geometry.GetDifferenceFromFirstAngle(direction_first, corner_direction);
    	if(difference > 0)
    		direction = 1;
    	else direction = -1;
    	// end angle
    	angle_end = Geometry.angleToStandardRange(corner_direction + direction * (15 + Math.abs(difference + direction * 15 )) );
        
     	// angle after first diff
     	difference = direction_first;
    	
     	fourPointFind = false;
            	
     	// 1. Определяем является ли нашей направление поиска границей
     	while( (difference != angle_end) && (!fourPointFind) )
     	{
     		lineEnd2.setTo(  currentPoint2 );
     		lineEnd2.shiftPointTo(difference, checkContours);
     		
     		if( insideSearchArea( lineEnd2 ) )
     		{
                bwCounter.setUp(currentPoint2,lineEnd2);
     			bwCounter.countColors();
                int firstColorCount = bwCounter.getColorCount(color);
				float pers = AdvMath.percentsCount( bwCounter.getColorCount(sColor)+firstColorCount, firstColorCount);
				if( pers < ScannerConfiguration._DATAMATRIX_PERSENT_FOR_LINE_FOUR_POINT )
					fourPointFind = true;
     		}
     		difference = Geometry.angleToStandardRange(difference + direction);
     	}
     	if(!fourPointFind)
     	{
            factory.freeSession(pointsSession);
     		return false;
     	}
     	
     	// проверяем на параллельность
     	if(Line.isParallel(currentPoint,lineEnd,currentPoint2,lineEnd2))
     	{
            factory.freeSession(pointsSession);
     		return false;
     	}
     	// находим 4 точку
     	fourP.GetLineFactors(currentPoint, lineEnd, currentPoint2, lineEnd2);
     	p4x = fourP.Coordinate_X;
     	p4y = fourP.Coordinate_Y;

        factory.freeSession(pointsSession);
        return insideSearchArea(p4x, p4y);
	}
	
	/**
	 * Проверяет ориентацию уголов по переданным точкам pointX1 - pointX3.
	 * При необходимости устанавливает порядок точек, при котором уголы находяться
	 * по часовой стрелке начинаю с p1 - как начальную.
	 * 
	 */
	protected void setDefaultOrderForPoints()
	{
		int p1_p2 = TPoint.getDirection(p1x, p1y, p2x, p2y);
		int p3_p2 = TPoint.getDirection(p3x, p3y, p2x, p2y);
		int p4_p2 = TPoint.getDirection(p4x, p4y, p2x, p2y);
		// If the direction from p4 is not between those from p1 and p3 (all seen from p2), p1 and
		// p3 swap. p2 stays as the L-pattern vertex.
		if( !Geometry.IsAngleBetweenAngles(p4_p2, p1_p2, p3_p2) )
		{
			// меняем p1 на p3
			int tx = p1x;
			int ty = p1y;
			p1x = p3x;
			p1y = p3y;
			p3x = tx;
			p3y = ty;
		}
	}

	/**
	 * Производит отсеивание линий если уголки не попадают в размер.
	 * Перед вызовом функции должны быть заданы:
	 * <ui>
	 * 	<li>p1x, p1y  - p4x, p4y значения как и константы для поиска четвертой точки</li>
	 * </ui>
	 */
	protected void adjustPoints()
	{
        PointsSession pointsSession = factory.getSession();
		TPoint start1   = pointsSession.getPoint();
		TPoint end1   = pointsSession.getPoint();
		TPoint start2   = pointsSession.getPoint();
		TPoint end2   = pointsSession.getPoint();

		start1.set(p1x, p1y);
		end1.set(p2x, p2y);

		start2.set(p3x, p3y);
		end2.set(p4x, p4y);

		int enAngle1, enAngle2;

        // Each call trims its corner pair in place, so later calls see corners already moved by
        // earlier ones; the call order matters.
        enAngle1 = end2.GetAngleBetweenTwoPoint(start1);
        enAngle2 = start2.GetAngleBetweenTwoPoint(end1);
		adjustLineEdges(start1, end1, enAngle1, enAngle2, 30.0F);


        enAngle1 = end2.GetAngleBetweenTwoPoint(start2);
        enAngle2 = start1.GetAngleBetweenTwoPoint(end1);
		adjustLineEdges(start2, end1, enAngle1, enAngle2, 30.0F);

		enAngle1 = end1.GetAngleBetweenTwoPoint(start2);
		enAngle2 = start1.GetAngleBetweenTwoPoint(end2);
		// The last two sides use the tighter 5% limit; the first two use 30%.
		adjustLineEdges(end2, start2, enAngle1, enAngle2, ScannerConfiguration._DATAMATRIX_STEP_PERSENT_LINE);

		enAngle1 = start2.GetAngleBetweenTwoPoint(end2);
		enAngle2 = end1.GetAngleBetweenTwoPoint(start1);
		adjustLineEdges(end2, start1, enAngle1, enAngle2, ScannerConfiguration._DATAMATRIX_STEP_PERSENT_LINE);

        p1x = start1.Coordinate_X;
        p1y = start1.Coordinate_Y;

		p2x = end1.Coordinate_X;
        p2y = end1.Coordinate_Y;

		p3x = start2.Coordinate_X;
        p3y = start2.Coordinate_Y;

		p4x = end2.Coordinate_X;
        p4y = end2.Coordinate_Y;

        factory.freeSession(pointsSession);
	}

	/**
	 * Отсеивает "хвосты" на линиях.
	 * Функция работает при условии что хотя бы одна из точек (start / end) принадлежит 
	 * к дилине линии.
	 * В начале вначале определяет по какому краю линия "шире" и далее
	 * 
	 * @param start начальная точка линии.
	 * @param end конечная ситка линии.
	 * @param stAngle начальный угол от которого происходит сдвиг (от точки start).
	 * @param enAngle конечный угол от которого происходит сдвиг (от точки end).
	 * @param maxWidth макимальная шерина отстутпа в процентах относительно размера графической области.
	 */
	protected void adjustLineEdges(TPoint start, TPoint end, int stAngle, int enAngle, float maxWidth)
	{
		int color = linesColor;
		int swcolor = color ^ 0xFF;
        PointsSession pointsSession = factory.getSession();
        TPoint st = pointsSession.getPoint();
        TPoint en = pointsSession.getPoint();
        TPoint new_s = pointsSession.getPoint();
        new_s.setTo(start);

        TPoint new_e = pointsSession.getPoint();
        new_e.setTo(end);

        TPoint mp = pointsSession.getPoint();
		float pers;
        mp.GetMiddlePointOfLength(start,end);

        // first segment
        bwCounter.setUp(start,mp);
		bwCounter.countColors();
        int first_color_count = bwCounter.getColorCount(color);
		// A half whose line-colour share exceeds maxWidth moves its end along the given angle.
		// Otherwise that angle turns by 180 degrees and the end moves the other way.
		pers = AdvMath.percentsCount( bwCounter.getColorCount(swcolor) + first_color_count, first_color_count);
		boolean move_start = false;
		if(pers > maxWidth)
            move_start = true;
        else{
            stAngle = Geometry.angleToStandardRange( stAngle + 180 );
        }

		boolean move_end = false;
        // second segment
        bwCounter.setUp(mp,end);
		bwCounter.countColors();
        first_color_count = bwCounter.getColorCount(color);
		pers = AdvMath.percentsCount( bwCounter.getColorCount(swcolor) + first_color_count, first_color_count);
		if(pers > maxWidth)
			move_end = true;
		else enAngle = Geometry.angleToStandardRange(enAngle+180);
		int index = 0;
		int index2 = 0;

		// шагаем, пока одно из условий ниже не прервет цикл
		while(true)
		{
            st.setTo(start);
            st.shiftPointTo(stAngle, index);

            en.setTo(end);
            en.shiftPointTo(enAngle, index2);

			if( insideSearchArea(st) && insideSearchArea(en))
			{
                mp.GetMiddlePointOfLength(st, en);

                // first segment
                bwCounter.setUp(st,mp);
				bwCounter.countColors();
                first_color_count = bwCounter.getColorCount(color);
				float pers1 = AdvMath.percentsCount( bwCounter.getColorCount(swcolor) + first_color_count, first_color_count);

				// second segment
                bwCounter.setUp(mp,en);
				bwCounter.countColors();
                first_color_count = bwCounter.getColorCount(color);
				float pers2 = AdvMath.percentsCount( bwCounter.getColorCount(swcolor) + first_color_count, first_color_count);
				
				// постоянный отступ
				if(move_start && move_end)
				{
					if(pers2 > maxWidth || pers1 > maxWidth)
					{
						if( pers2 > pers1 )
						{
                            new_e.setTo(en);
							index2 ++;
						}
						else 
						{
                            new_s.setTo(st);
							index ++;
						}
					}
					else
                        break;
				}
				// старт 5 процентов конец 10
				else if(!move_start && move_end)
				{
					// если немного отращаемся(разница между двумя точками и центарльной)
					if( pers1 < 5.0F )
					{
						// входим
                        new_s.setTo(st);
						index ++;
					}
					else if(pers2 > maxWidth)
					{
						//выходим
                        new_e.setTo(en);
						index2++;
					}
					else break;
				}
				// старт на 10 процентов конец на 5
				else if(move_start && !move_end)
				{
					// если немного отращаемся(разница между двумя точками и центарльной)
					if( pers2 < ScannerConfiguration._DATAMATRIX_STEP_PERSENT_LINE )
					{
						// входим
                        new_e.setTo(en);
						index2 ++;
					}
					else if(pers1 > maxWidth)
					{
						//выходим
                        new_s.setTo(st);
						index++;
					}
					else break;
				}
				// оба 5% процентов
				else 
				{
					if((pers2 < ScannerConfiguration._DATAMATRIX_STEP_PERSENT_LINE) || (pers1 < ScannerConfiguration._DATAMATRIX_STEP_PERSENT_LINE))
					{
						if( pers1 < pers2 )
						{
							// new start
                            new_s.setTo(st);
							index ++;
						}
						else
						{
							new_e.setTo(en);
							index2 ++;
						}
					}
					else break;
				}
			}
			// выходит за пределы (значит данные точки выходят за границу
			else break;
		}
		//обновляем значения точек
		start.setTo(new_s);
		end.setTo(new_e);
        factory.freeSession(pointsSession);
	}

	/**
	 * Функция подсчитывает количество переходов с одного цвета на другой вдоль линии,
	 * которая проходит от точки (startx, starty) по направлению к точке (endx, endy).
	 * Результат используется для оценки количества модулей DataMatrix.
	 * 
	 * @param startx начальная координата центральной линии (где рассчитыватеся версия) - x
	 * @param starty начальная координата центральной линии (где рассчитыватеся версия) - y
	 * @param endx конечная координата центральной линии (где рассчитыватеся версия) - x
	 * @param endy конечная координата центральной линии (где рассчитыватеся версия) - y
	 * @return количество переходов цвета, увеличенное на единицу.
	 */
	protected int VersionReadLine( int startx, int starty, int endx, int endy )
	{
		// длинна линии (в горизонтальном и вертикальном смещение)
		int src_len_x = startx - endx;
		int src_len_y = starty - endy;
		
		// One sample per pixel along the major axis, so each step moves at most 1 pixel on either
		// axis.
		int line_lenght = Math.abs( src_len_x );
		int abs_len_y = Math.abs(src_len_y);
		if(line_lenght < abs_len_y)
			line_lenght = abs_len_y;
		// расчитываем количество точек
		float points_c = line_lenght;
		float dividex = ((float)src_len_x / points_c);
		float dividey = ((float)src_len_y / points_c);
		// The start value is taken to match neither colour. Leading pixels of the other colour are
		// skipped, and counting starts at the first line-coloured pixel.
		int tic = 170;
		int tic_count = 0;
		int new_x = 0;
		int new_y = 0;
		float new_xf = 0.0F;
		float new_yf = 0.0F;
		int color = linesColor;
		int swcol = color ^ 0xFF;
		int index = 0;
		int offset=0;
		int start_im_point = startx + starty*width;

		while(index < line_lenght)
		{	
			// The offset is taken before the step, so the start pixel is sampled and the end pixel
			// is not. Subtracting moves toward the end point, because the deltas are start minus
			// end.
			offset = start_im_point - new_x - (new_y*width);
            new_xf = new_xf + dividex;
            new_yf = new_yf + dividey;
            new_x = AdvMath.round(new_xf);
            new_y = AdvMath.round(new_yf);
            int p = pictureMap[offset];
			if(tic != p)
			{
				if((color == tic) || (swcol == tic))
				{
					tic_count ++;
					tic   = p;
				}
				else if( color == p )
					tic   = color;
			}
			index ++;
		}
		// Turns transitions into runs: line, other, line, other gives 3 changes and returns 4.
		tic_count ++;
		
		return tic_count ;
	}
	
	/**
	 * Расчитывает предположительное количество модулей на стороне DataMatrix (значение -1 - означает
	 * невозможность определить корректный размер).
	 * Сравнение размеров сторон в размере 50% (при approx == 0) или 20% от большего значения.
	 * 
	 * @param approx ранее оцененное количество модулей или 0 при первой оценке.
	 * @return предполагаемый размер сторон DataMatrix.
	 */
	protected int estimateModulesCount(int approx )
	{
		int depth = -1;
		int x1,y1,x2,y2;
        PointsSession pointsSession = factory.getSession();
        TPoint s = pointsSession.getPoint();
        TPoint e = pointsSession.getPoint();

            int[] sizes = CodeGeometry.SQUARE_MATRIX_SIZES;

			// находим середины сторон 2 1, 3 4 и проводим через них линию линию
            int divider;
			int linex = 3;
			int liney;
            // A refined pass insets the scan lines by half a module, side / (2 * approx), e.g. 200
            // pixels with approx 20 gives 5 pixels. approx is non-zero here, so the division is
            // defined.
            if(approx == 0)
                liney = 3;
            else
            {
                divider = approx * 2;
                linex = (int) Line.getLength(p2x, p2y, p3x, p3y) / divider;
                liney = (int) Line.getLength(p1x, p1y, p4x, p4y) / divider;
            }

            int f1 = TPoint.getDirection(p3x, p3y, p2x, p2y);
            int f2 = TPoint.getDirection(p4x, p4y, p1x, p1y);

            s.set(p3x, p3y); s.shiftPointTo(f1, linex);
            e.set(p4x, p4y); e.shiftPointTo(f2, liney);
			x1 = s.Coordinate_X; y1 = s.Coordinate_Y;
			x2 = e.Coordinate_X; y2 = e.Coordinate_Y;
            int values1;
            // The first scan runs half a module inside the p3-p4 side, the second inside the p1-p4
            // side.
            values1 = VersionReadLine(x1, y1, x2, y2);
			
			if(approx != 0)
            {
                divider = approx * 2;
                linex = (int) Line.getLength(p2x, p2y, p1x, p1y) / divider;
                liney = (int) Line.getLength(p3x, p3y, p4x, p4y) / divider;
            }
			f1 = TPoint.getDirection(p1x, p1y, p2x, p2y);
			f2 = TPoint.getDirection(p4x, p4y, p3x, p3y);

            s.set(p1x, p1y); s.shiftPointTo(f1, linex);
            e.set(p4x, p4y); e.shiftPointTo(f2, liney);
            x1 = s.Coordinate_X; y1 = s.Coordinate_Y;
            x2 = e.Coordinate_X; y2 = e.Coordinate_Y;
            int values2 = VersionReadLine(x1, y1, x2, y2);
			// Equal counts snap to the nearest size among the first MAX_SUPPORTED_VERSION table
			// entries. A refined count below 8 is rejected.
			if(values2 == values1)
			{
				depth = Arrays.getClosestValue(sizes, VersionLimitations.MAX_SUPPORTED_VERSION, values2);
				if(approx != 0 && values2 < 8)
					depth = -1;
			}
			else
			{
				if(values2 > values1)
				{
					int swap = values2;
					values2 = values1;
					values1 = swap;
				}
				int dd = values1 - values2;
				// разница до 50% (при уточнении - до 20%)
				if( dd <= (approx == 0 ? AdvMath.round(values1 / 2.0F) : AdvMath.round(values1 / 5.0F)))
				{
					if(approx != 0 && (values1 + values2) / 2 < 8)
						depth = -1;
					else if(values1 <= VersionLimitations.MAX_MATRIX_SIZE)
					{
						// An exact table match keeps the larger count; otherwise the average snaps
						// to the nearest table size.
						if(Arrays.contains(sizes, VersionLimitations.MAX_SUPPORTED_VERSION, values1))
							depth = values1;
						else depth = Arrays.getClosestValue(sizes, VersionLimitations.MAX_SUPPORTED_VERSION, (values1 + values2) / 2);
					}
					else depth = VersionLimitations.MAX_MATRIX_SIZE;
				}
				else {
					depth = -1;
				}
			}
            factory.freeSession(pointsSession);
			return depth;
					
	}
}
