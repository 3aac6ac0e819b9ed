/*
 * Measures, along a straight pixel line, the length of a black run and of the white run that
 * follows it. A caller first calls a setUp overload, which passes the endpoints to
 * SingleLineScanner and sets a step budget, then calls searchHalfPatternSequence. On success, the
 * two run lengths are left in black and white.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.tools.SingleLineScanner;
import com.garvofen.decoder.tools.TPoint;

class HalfAlligmentPatternSearcher extends SingleLineScanner {
    /**
     * Run lengths from the most recent successful search; a failed search leaves them unchanged.
     */
    protected int black;
    protected int white;
    /**
     * Steps still allowed. Each pixel read lowers it by one, and a negative start never reaches
     * zero, so then only the line's end stops the walk.
     */
    protected int restLength;
    public void setUp(TPoint point1,TPoint point2,int length){
        setUp(point1.Coordinate_X,point1.Coordinate_Y,point2.Coordinate_X,point2.Coordinate_Y,length);
    }
    public void setUp(int x1,int y1,int x2,int y2,int length){
        super.setUp(x1,y1,x2,y2);
        this.restLength=length;
    }

    protected void setResults(int black,int white){
        this.black=black;
        this.white=white;
    }


    // Walks the line counting a black run followed by a white run; succeeds once the next black run starts.
    public boolean searchHalfPatternSequence(){
        // Zero deltas mean the start and end coincide, so there is no direction to step in.
        if((dx==0)&&(dy==0)){
            return false;
        }
        int stage=0;
        // Equal deltas give a pure diagonal, so each step moves one pixel on both axes with no
        // error term.
        if(dy==dx){
            int step=offsetX+offsetY;
            int r2=0;
            int r3=0;
            // The position advances before it is read, so the starting pixel is never counted.
            while((imagePosition!=imageEndPosition)&&(restLength!=0)){
                imagePosition=imagePosition+step;
                int current=pictureMap[imagePosition];
                switch(stage){
                    case 0:
                        if(current==COLOR_WHITE){
                            stage++;
                            r3++;
                        }else{
                            r2++;
                        }
                        break;
                    case 1:
                        // The black pixel that ends the white run is not counted; it only moves
                        // the search to stage 2.
                        if(current==COLOR_BLACK){
                            stage++;
                        }else{
                            r3++;
                        }
                        break;
                    // Success needs one more step after that black pixel. With B,B,W,W,W,B ahead,
                    // the seventh step returns black=2 and white=3, so restLength must be at least
                    // 7.
                    case 2:
                        setResults(r2,r3);
                        return true;
                }
                restLength--;
            }
            return false;
        }else if(dx>dy){
            int r1=0;
            int r2=0;
            while((imagePosition!=imageEndPosition)&&(restLength!=0)){
                imagePosition=imagePosition+offsetX;
                shift=shift+dy;
                if(shift>=dx){
                    shift=shift-dx;
                    imagePosition=imagePosition+offsetY;
                }
                int current=pictureMap[imagePosition];
                switch(stage){
                    case 0:
                        if(current==COLOR_WHITE){
                            stage++;
                            r2++;
                        }else{
                            r1++;
                        }
                        break;
                    case 1:
                        if(current==COLOR_BLACK){
                            stage++;
                        }else{
                            r2++;
                        }
                        break;
                    case 2:
                        setResults(r1,r2);
                        return true;
                }
                restLength--;
            }
            return false;
        }else{
            int r1=0;
            int r2=0;
            while((imagePosition!=imageEndPosition)&&(restLength!=0)){
                imagePosition=imagePosition+offsetY;
                shift=shift+dx;
                if(shift>=dy){
                    shift=shift-dy;
                    imagePosition=imagePosition+offsetX;
                }
                int current=pictureMap[imagePosition];
                switch(stage){
                    case 0:
                        if(current==COLOR_WHITE){
                            stage++;
                            r2++;
                        }else{
                            r1++;
                        }
                        break;
                    case 1:
                        if(current==COLOR_BLACK){
                            stage++;
                        }else{
                            r2++;
                        }
                        break;
                    case 2:
                        setResults(r1,r2);
                        return true;
                }
                restLength--;
            }
            return false;
        }
    }
}
