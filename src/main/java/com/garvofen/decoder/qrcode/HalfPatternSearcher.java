/*
 * Measures, along a straight pixel line, three consecutive runs: black, then white, then black.
 * After a setUp overload gives SingleLineScanner the endpoints and sets a step budget,
 * searchHalfPatternSequence walks the line one pixel per step. It uses a diagonal, X-major or
 * Y-major stepping rule chosen from dx and dy. On success, the lengths are stored in black1, white
 * and black2; on failure, those fields keep their earlier values.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.tools.SingleLineScanner;
import com.garvofen.decoder.tools.TPoint;

class HalfPatternSearcher extends SingleLineScanner {
    protected int black1;
    protected int white;
    protected int black2;
    /**
     * Steps still allowed; a negative start never reaches zero, leaving only the end position to
     * stop the walk.
     */
    protected int restLength;
    public void setUp(TPoint point1,TPoint point2,int length){
        setUp(point1.Coordinate_X,point1.Coordinate_Y,point2.Coordinate_X,point2.Coordinate_Y,length);
    }
    public void setUp(int x1,int y1,int x2,int y2,int length){
        super.setUp(x1,y1,x2,y2);
        // Set after super.setUp, so it covers only this walk and is not reset by the scanner.
        this.restLength=length;
    }

    protected void setResults(int black1,int white,int black2){
        this.black1=black1;
        this.white=white;
        this.black2=black2;
    }


    // Walks the line counting black, white and black runs; succeeds once the following white run starts.
    public boolean searchHalfPatternSequence(){
        // Coinciding endpoints give no direction, so the search fails without reading any pixel.
        if((dx==0)&&(dy==0)){
            return false;
        }
        int stage=0;
        if(dy==dx){
            // For equal deltas, moving both axes every step follows the diagonal exactly.
            int step=offsetX+offsetY;
            int r1=0;
            int r2=0;
            int r3=0;
            // Each iteration advances before reading, so the start pixel is skipped. The walk must
            // land exactly on imageEndPosition, or else restLength must run out, to stop on
            // failure.
            while((imagePosition!=imageEndPosition)&&(restLength!=0)){
                imagePosition=imagePosition+step;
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
                            // The black pixel that ends the white run is counted as the first
                            // pixel of the second black run.
                            stage++;
                            r3++;
                        }else{
                            r2++;
                        }
                        break;
                    case 2:
                        // The white pixel that ends the second black run is not counted, so black2
                        // holds only black pixels.
                        if(current==COLOR_WHITE){
                            stage++;
                        }else{
                            r3++;
                        }
                        break;
                    // One more step is needed after that white pixel. With B,W,W,B,B,B,W ahead,
                    // the eighth step stores 1, 2 and 3, so restLength must be at least 8.
                    case 3:
                        setResults(r1,r2,r3);
                        return true;
                }
                restLength--;
            }
            return false;
        }else if(dx>dy){
            int r1=0;
            int r2=0;
            int r3=0;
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
                            r3++;
                        }else{
                            r2++;
                        }
                        break;
                    case 2:
                        if(current==COLOR_WHITE){
                            stage++;
                        }else{
                            r3++;
                        }
                        break;
                    case 3:
                        setResults(r1,r2,r3);
                        return true;
                }
                restLength--;
            }
            return false;
        }else{
            int r1=0;
            int r2=0;
            int r3=0;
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
                            r3++;
                        }else{
                            r2++;
                        }
                        break;
                    case 2:
                        if(current==COLOR_WHITE){
                            stage++;
                        }else{
                            r3++;
                        }
                        break;
                    case 3:
                        setResults(r1,r2,r3);
                        return true;
                }
                restLength--;
            }
            return false;
        }
    }
}
