package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.geometry.FlexiblePoint;
import com.garvofen.decoder.common.optimization.FactoryObject;
import com.garvofen.decoder.compatibility.AdvMath;

/**
 * A pixel position on an image, with X counted from the left edge and Y from the top, that also
 * carries an index for use as a FactoryObject.
 */
public class TPoint extends FlexiblePoint implements FactoryObject{
    
    private int factoryIndex;
    
    public TPoint(int factoryIndex){
        this.factoryIndex = factoryIndex;
    }
    
    /**
     * -1 marks a point with no factory index assigned.
     */
    public TPoint(){
        this.factoryIndex = -1;
    }
    
    /**
     * Moves the point by _length toward _angle, in whole degrees clockwise from up (0 up, 90
     * right, 180 down, 270 left). Y grows downward, so moving up subtracts from Y. Angles outside
     * [0..360), including 360 itself, throw.
     */
    public void shiftPointTo(int _angle, int _length){
        switch(_angle){
            case 0:     //Эта точка находится сверху! 
                Coordinate_Y -= _length;
                return; 
            case 90:    //Эта точка находится справа!
                Coordinate_X += _length;
                return; 
            case 180:   //Эта точка находится внизу! 
                Coordinate_Y += _length;
                return; 
            case 270:   //Эта точка находится слева! 
                Coordinate_X -= _length;
                return; 
            default:
                break;
        }
        
        // Each open quadrant splits _length into two components, using the angle measured from
        // both bounding axes. Each component is rounded before it is applied, so the total move
        // can differ from _length.
        if(_angle > 0 && _angle < 90){
            float _vY = (float)_length * AdvMath._COS[_angle];
            float _vX = (float)_length * AdvMath._COS[90 - _angle];
            Coordinate_X += AdvMath.round(_vX);
            Coordinate_Y -= AdvMath.round(_vY);
            return;
        }
        
        if(_angle > 90 && _angle < 180){
            float _vY = (float)_length * AdvMath._COS[_angle - 90];
            float _vX = (float)_length * AdvMath._COS[180 - _angle];
            Coordinate_X += AdvMath.round(_vY);
            Coordinate_Y += AdvMath.round(_vX);
            return;
        }
        if(_angle > 180 && _angle < 270){
            float _vY = (float)_length * AdvMath._COS[_angle - 180];
            float _vX = (float)_length * AdvMath._COS[270 - _angle];
            Coordinate_X -= AdvMath.round(_vX);
            Coordinate_Y += AdvMath.round(_vY);
            return;
        }
        if(_angle > 270 && _angle < 360){
            float _vY = (float)_length * AdvMath._COS[_angle - 270];
            float _vX = (float)_length * AdvMath._COS[360 - _angle];
            Coordinate_X -= AdvMath.round(_vY);
            Coordinate_Y -= AdvMath.round(_vX);
            return;
        }
        throw new IllegalArgumentException("Angle should be in [0..360) range");
    }
    
    private int getQuater(TPoint _p){
        return TPoint.getPointQuater(this.Coordinate_X, this.Coordinate_Y, _p.Coordinate_X, _p.Coordinate_Y);
    }
    
    /**
     * Maps the quadrant of _point, as seen from this point, to the diagonal in its middle: 45,
     * 135, 225 or 315. The default branch is never reached, as getPointQuater only returns 0 to 3.
     */
    protected int getQuaterDirectionTo(TPoint _point){
        switch(getQuater(_point)){
            case 0:
                return 45;
            case 1:
                return 135;
            case 2:
                return 225;
            case 3:
                return 315;
            default:
                throw new IllegalArgumentException("The quater should be in 0..3 range.");
        }
    }
    
    public int GetAngleBetweenTwoPoint(TPoint _p){
        return TPoint.getDirection(Coordinate_X, Coordinate_Y, _p.Coordinate_X, _p.Coordinate_Y);
    }
    
    /**
     * The search area is the image less a one-pixel margin: X from 1 to width - 2, Y from 1 to
     * height - 2. The arguments after _angle go in the order minX, maxX, maxY, minY.
     */
    public void FindMainLineCross(TPoint _startPoint, int _angle, int _sourceWidth, int _sourceHeight){
        this.setToAreaBorderPoint(_startPoint.Coordinate_X, _startPoint.Coordinate_Y, _angle, 1, _sourceWidth - 2, _sourceHeight - 2, 1);
    }
    
    public void FindMainLineCross(int _startX, int _startY, int _angle, int _sourceWidth, int _sourceHeight){
        this.setToAreaBorderPoint(_startX, _startY, _angle, 1, _sourceWidth - 2, _sourceHeight - 2, 1);
    }    
    
    public void FindMainLineCross(TPoint _startPoint, int _angle, int _sourceWidth, int _sourceHeight, int _maxWidth){
        this.FindMainLineCross(_startPoint.Coordinate_X, _startPoint.Coordinate_Y, _angle, _sourceWidth, _sourceHeight, _maxWidth);
    }
    
    /**
     * Limits the search to _maxWidth >> 1 on each side of the start, so an odd width loses one (9
     * gives 4). Any side that lies past the image is then pulled back inside it.
     */
    public void FindMainLineCross(int _startX, int _startY, int _angle, int _sourceWidth, int _sourceHeight, int _maxWidth){
        int _halfMaxWidth = _maxWidth>>1;
        
        int _minX = _startX - _halfMaxWidth;
        int _maxX = _startX + _halfMaxWidth;
        int _minY = _startY - _halfMaxWidth;
        int _maxY = _startY + _halfMaxWidth;
        
        //Убеждаемся, что ограниченая пирамида находится внутри исходной
        if(_minX < 0){
            //Уезжаем за пределы левой границы
            _minX = 1;
        }
        if(_maxX > _sourceWidth - 1){
            //Уезжаем за пределы правой границы
            _maxX = _sourceWidth - 2;
        }
        if(_maxY > _sourceHeight - 1){
            //Уезжаем за пределы нижней границы
            _maxY = _sourceHeight - 2;
        }
        if(_minY < 0){
            //Уезжаем за пределы верхней границы
            _minY = 1;
        }

        this.setToAreaBorderPoint(_startX, _startY, _angle, _minX, _maxX, _maxY, _minY);
    }
    
    /**
     * Moves this point to where a ray from (A_X, A_Y) at alpha meets the box border. Sides are
     * tried in the order top, right, bottom, left, and the first crossing that passes its bound
     * check wins. The mask, laid out as the comment below describes, decides which side checks run
     * for the angle's quadrant. If no check passes, the point keeps its previous coordinates.
     * Unlike shiftPointTo, this accepts an alpha of 360.
     */
    private void setToAreaBorderPoint(int A_X, int A_Y, int alpha, int _minX, int _maxX, int _maxY, int _minY){
        //Маска граней: старший байт - верх, далее право, низ и лево
        int _mask;
        
        if(alpha < 90){
            _mask = 25165824;
        }else if(alpha >= 90 && alpha < 180){
            _mask = 98304;
        }else if(alpha >= 180 && alpha < 270){
            _mask = 384 ;
        }else if(alpha >= 270 && alpha <=360){
            _mask = -2147483647;
        }else if(alpha < 0 || alpha > 360){
            throw new IllegalArgumentException("Angle should be in range [0..360]");
        }else {
            _mask = 0;
        }
        
        if(0 != (_mask & 0xFF000000) ){
            //Точка находится в верхней четверти
            if( 0 != (_mask & 0x80000000) ){
                //Точка находится в верхней левой четверти
                int _b = A_X - AdvMath.round((A_Y - _minY)*AdvMath._TAN[360 - alpha]);
                if( _b >= _minX &&
                        _b <= A_X ){
                    //Пересекаем верхнюю грань и наша точка в пределах длины грани по X
                    this.Coordinate_X = _b;
                    this.Coordinate_Y = _minY;
                    return;
                }
            }else if( 0 != (_mask & 0x1000000) ){
                //Точка находится в верхней правой четверти
                int _b = A_X + AdvMath.round((A_Y - _minY)*AdvMath._TAN[alpha]);
                if( _b <= _maxX){
                    //Пересекаем верхнюю грань и наша точка в пределах длины грани по X
                    this.Coordinate_X = _b;
                    this.Coordinate_Y = _minY;
                    return;
                }
            }
        }

        if(0 != (_mask & 0x00FF0000) ){
            //Точка находится в правой четверти
            if( 0 != (_mask & 0x800000) ){
                //Точка находится в правой верхней четверти
                int _b = A_Y - AdvMath.round((_maxX - A_X)*AdvMath._TAN[90 - alpha]);
                if( _b >= _minY ){
                    //Пересекаем правую грань и наша точка в пределах длины грани по Y
                    this.Coordinate_X = _maxX;
                    this.Coordinate_Y = _b;
                    return;
                }
            }else if( 0 != (_mask & 0x10000) ){
                //Точка находится в правой нижней четверти
                int _b = A_Y + AdvMath.round((_maxX - A_X)*AdvMath._TAN[alpha - 90]);
                if( _b <= _maxY ){
                    //Пересекаем правую грань и наша точка в пределах длины грани по Y
                    this.Coordinate_X = _maxX;
                    this.Coordinate_Y = _b;
                    return;
                }
            }
        }
        
        if(0 != (_mask & 0x0000FF00) ){
            if( 0 != (_mask & 0x8000) ){
                //Точка находится в нижней правой четверти
                int _b = A_X + AdvMath.round((_maxY - A_Y)*AdvMath._TAN[180 - alpha]);
                if( _b <= _maxX ){
                    //Пересекаем нижнюю грань и наша точка в пределах длины грани по X
                    this.Coordinate_X = _b;
                    this.Coordinate_Y = _maxY;
                    return;
                }
            }else if( 0 != (_mask & 0x100) ){
                //Точка находится в нижней левой четверти
                int _b = A_X - AdvMath.round((_maxY - A_Y)*AdvMath._TAN[alpha - 180]);
                if( _b >= _minX ){
                    //Пересекаем нижнюю грань и наша точка в пределах длины грани по X
                    this.Coordinate_X = _b;
                    this.Coordinate_Y = _maxY;
                    return;
                }
            }
        }

        if(0 != (_mask & 0x000000FF) ){
            //Мы находимся в левой четверти
            if( 0 != (_mask & 0x80) ){
                //Ипотеза - что это левая верхняя четверть
                int _b = A_Y + AdvMath.round((A_X - _minX)*AdvMath._TAN[270 - alpha]);
                if( _b <= _maxY ){
                    //Пересекаем левую грань и наша точка в пределах длины грани по Y
                    this.Coordinate_X = _minX;
                    this.Coordinate_Y = _b;
                    return;
                }
            }else if( 0 != (_mask & 0x1) ){
                //Ипотеза - что это левая нижняя четверть
                int _b = A_Y - AdvMath.round((A_X - _minX)*AdvMath._TAN[alpha - 270]);
                if( _b >= _minY ){
                    //Пересекаем левую грань и наша точка в пределах длины грани по Y
                    this.Coordinate_X = _minX;
                    this.Coordinate_Y = _b;
                    return;
                }
            }
        }        
    }
    
    /**
     * Splits a row-major pixel offset: with _lineWidth 400, position 1050 gives Y 2 and X 250. A
     * _lineWidth of 0 throws ArithmeticException.
     */
    public void setToPosition(int _position, int _lineWidth){
        //!!!ВНИМАНИЕ!!!
        //Класс точки описывает положение точки на картинке
        //   переменная Y - это смещение от верхнего края
        //   переменная Х - это смещение от левого края
        this.Coordinate_Y = _position / _lineWidth;
        this.Coordinate_X = _position % _lineWidth;
    }

    @Override
    public int getFactoryIndex() {
        return this.factoryIndex;
    }

    @Override
    public void setFactoryIndex(int _index) {
        this.factoryIndex = _index;
    }
    
    /**
     * Returns the heading from start to dest in the same convention as shiftPointTo. Straight
     * lines are handled first, so the ratios below never divide by zero. Identical points give
     * 270.
     */
    static public int getDirection(int _startX, int _startY, int _destX, int _destY){
        //Определяем прямую между стартовой и конечной точками
        if(_destY == _startY){
            if(_destX > _startX){
                return 90;
            }else{
                return 270;
            }
        }else if(_destX == _startX){
            if(_destY <= _startY){
                return 0;
            }else{
                return 180;
            }
        }
        
        float alpha = -1;
        int angle = -1;
        // In every quadrant the ratio is the side measured from the quadrant's starting axis over
        // the other side. Both sides are positive, and the arctangent is added to that axis's
        // angle.
        switch(TPoint.getPointQuater(_startX, _startY, _destX, _destY)){
            case 0:
                alpha = (float)(_destX - _startX) / (float)(_startY - _destY);
                angle = AdvMath.round(AdvMath.atan(alpha));
                break;
            case 1:
                alpha = (float)(_destY - _startY) / (float)(_destX - _startX);
                angle = AdvMath.round(AdvMath.atan(alpha)) + 90;
                break;
            case 2:
                alpha = (float)(_startX - _destX) / (float)(_destY - _startY);
                angle = AdvMath.round(AdvMath.atan(alpha)) + 180;
                break;
            case 3:
                alpha = (float)(_startY - _destY) / (float)(_startX - _destX);
                angle = AdvMath.round(AdvMath.atan(alpha)) + 270;
                break;
                
        }
        return Geometry.angleToStandardRange(angle);
    }

    /**
     * Splits each coordinate into a quotient and a remainder by _length, then averages each pair.
     * For example, (25, 37) with length 10 gives X (5 + 7) / 2 = 6 and Y (2 + 3) / 2 = 2. A
     * _length of 0 throws ArithmeticException.
     */
    public void GetMiddlePointOfLength(int _centralPointX, int _centralPointY, int _length){
        int cX = _centralPointX / _length,
        cY = _centralPointY / _length;
        this.Coordinate_X = (_centralPointX - cX * _length + (_centralPointY - cY * _length))/2;
        this.Coordinate_Y = (cX + cY) / 2;
    }
    
    /**
     * Returns the quadrant of (Xp, Yp) around the base, in image coordinates: 0 right and up, 1
     * right and down, 2 left and down, 3 left and up. Points on an axis are folded in: same X goes
     * to 0 or 1 by Y, same Y to the right goes to 0 and to the left goes to 2. The base itself
     * gives 0.
     */
    static public int getPointQuater(int Xbase, int Ybase, int Xp, int Yp){
        //Номер четверти
        if(Xp > Xbase){
            if(Yp > Ybase){
                return 1;
            }else{
                return 0;
            }
        }else if(Xp < Xbase){
            if(Yp > Ybase){
                return 2;
            }else if(Yp < Ybase){
                return 3;
            }else{
                return 2;
            }
        }else{
            if(Yp > Ybase){
                return 1;
            }else{
                return 0;
            }
        }
    }
}
