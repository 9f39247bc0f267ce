//Helper Class to Implement alignment
public final class TextLabel {
  //maximum line count
  public int maxLines;
  //drawLines index to start a new line format at
  private int splitIndex = 0;
  //longest line's width
  private int textWidth;
  //width between left and right edge of the box the wrapped text fits in
  public int maxWidth;
  public int height;
  //metrics line followed by the wrapped text lines
  public String[] lines;
  //source text
  public String text;
  //style and alignment flags
  public int alignFlags;
  //Font
  public int fontId;
  private int fontMode;
  public int imageId;
  private int imageWidth;
  private int imageOffsetY;

  /**
   * One thirty-second of the screen width, e.g. 240 gives 7; it also pads the image width.
   */
  public static final int IMAGE_PADDING= GameScreen.screenWidth>>> 5;
  private boolean imageOnTop;


  public TextLabel(String t, int maxWidth, int fontId){
    this(t, maxWidth, fontId,0,-1);
  }
  public TextLabel(String text, int maxWidth, int fontId, int alignFlags){
    this(text, maxWidth, fontId, alignFlags, -1);
  }
  public TextLabel(String text, int maxWidth, int font, int alignFlags, int imageId){
    boolean explicitWrap;

    this.alignFlags = alignFlags;
    this.text= text;
    this.fontId = font;
    // The two low flag bits pick the font mode: 1 gives mode 2, 2 gives mode 3, anything else
    // gives mode 1.
    switch(this.alignFlags & 0x03){
      case 1: fontMode = 2;break;
      case 2: fontMode = 3;break;
      default:fontMode = 1;break;
    }

    //the image reserves its width (plus padding) and height beside the text
    if(imageId >= 0){
      this.imageId = imageId;
      this.imageWidth = GameScreen.getSpriteInfo(imageId, 0)+ IMAGE_PADDING;
      this.imageOffsetY = GameScreen.getSpriteInfo(imageId, 1);
    } else{
      //image is default not drawn
      this.imageId = -1;
      this.imageWidth = 0;
      this.imageOffsetY = 0;
    }
    //text is allowed to wrap around the image
    imageOnTop = maxWidth > imageWidth &&(this.alignFlags&0x80)==0x80 &&(this.alignFlags&0x30) != 0x20;
    explicitWrap = false;
    // Flag 0x100 asks the wrapper for explicit line breaks.
    if((this.alignFlags&0x100)==0x100) explicitWrap =true;

    this.text = text != null? text : ""; //avoid null pointer exception
    lines = GameScreen.wrapText(this.text, maxWidth, this.fontId, imageOnTop, imageWidth, imageOffsetY, explicitWrap );
    // Entry 0 holds the metrics, so text line i is stored at lines[i+1].
    parseMetrics(lines[0]);
  }

  //implement drawing line
  private void drawLines(int x, int y, int fg, int bg, int firstLine, int lastLine, boolean drawBG){
    int hAlignFlags,tAlignFlags, imageAlignFlags, leftIndent, leftSplitIndent, leftMargin;
    hAlignFlags = tAlignFlags =0;
    leftIndent = leftSplitIndent = leftMargin =0;
    //set up the font parameters
    GameScreen.setFontAndMode(fontId, fontMode);
    GameScreen.setColor(0,fg);
    GameScreen.setColor(1, bg);
    if (firstLine<0){
      firstLine =0;}
    // The line count comes from the metrics, so later indexes are clamped to it.
    if (lastLine >maxLines){
      lastLine = maxLines;
    }
    //pick image position and anchor
    if((alignFlags&0x30) == 0x20) {
      leftMargin =maxWidth/2;
      imageAlignFlags= 17;
    }else {
      if ((alignFlags & 0xC) == 0x8) { //align center
        // Centered text starts half the spare width in, e.g. (120 - 80) / 2 = 20.
        leftIndent = (maxWidth - textWidth)/2; //text
      }
      //Label default, left
      if ((alignFlags&0x30) ==0) {
        leftMargin = leftIndent;
        imageAlignFlags = 20;
      }
      else{
        leftMargin = maxWidth-leftIndent;
        imageAlignFlags=24;
      }
    }
    //calculate the real indent value
    boolean imageOnLeft = (alignFlags&0x30)==0;
    switch (alignFlags&0xC){
      case 0: hAlignFlags= 20; tAlignFlags=20;
        leftIndent=0;
        leftSplitIndent=0;
        // Lines wrapped beside a left image start after the image width.
        if (imageOnLeft) leftSplitIndent=imageWidth;
        break;
      case 4: hAlignFlags= 24; tAlignFlags=24;
        leftIndent=maxWidth;
        leftSplitIndent=maxWidth;
        if (!imageOnLeft) leftSplitIndent=maxWidth-imageWidth;
        break;
      case 8: hAlignFlags= 17;
        leftIndent =maxWidth/2;
        if(imageOnLeft){
          tAlignFlags=20;
          // For example, (120 - 80) / 2 + 30 = 50 when the image is 30 wide.
          leftSplitIndent =(maxWidth-textWidth)/2+imageWidth;
        } else {
          tAlignFlags=24;
          leftSplitIndent = maxWidth-(maxWidth-textWidth)/2-imageWidth;
        }
        break;
    }
    // does the image go on the left or right side
    if (drawBG&&imageId>=0){
      GameScreen.drawSprite(x+leftMargin, y, imageId, imageAlignFlags);
    }
    if(!imageOnTop)
      y+=imageOffsetY;

    // Skip the height of every line before firstLine so later lines keep their place.
    y+=firstLine*GameScreen.getCharHeight(fontId);
    for (int i = firstLine; i <lastLine ; i++) {
      // A null line is skipped without moving y down.
      if(lines[i+1] == null)
          continue;
      // Lines before splitIndex sit beside the image and use the split indent and anchor.
      if (i<splitIndex){
        GameScreen.drawText(lines[i+1], 0, lines[i+1].length(), x+leftSplitIndent, y,tAlignFlags);
      } else {
        GameScreen.drawText(lines[i+1], 0, lines[i+1].length(), x+leftIndent, y,hAlignFlags);
      }
      y+=GameScreen.getCharHeight(fontId);
    }
  }





  //helpers
  private void parseMetrics(String metrics) {
      // The metrics read "maxLines splitIndex textWidth maxWidth height", for example "3 1 80 120
      // 0".
      int[] indexes= new int[4];
      if(metrics != null){
        int count = 0;
        for (int i = 0; i < metrics.length(); i++) {
          if(metrics.charAt(i)==' '){
            indexes[count]=i;
            count++;
          }
        }
        try{
          // If parsing fails, maxLines keeps its earlier value.
          this.maxLines = Integer.valueOf(metrics.substring(0,indexes[0] ))  ;
        }catch (Exception e){}
        try{
          this.splitIndex = Integer.valueOf(metrics.substring(indexes[0]+1, indexes[1]));
        }catch (Exception e){
          this.splitIndex =0;
        }
        try{
          this.textWidth= Integer.valueOf(metrics.substring(indexes[1]+1,indexes[2]));
        }catch (Exception e){
          this.textWidth =0;
        }
        try{
          this.maxWidth = Integer.valueOf(metrics.substring(indexes[2]+1,indexes[3]));
        }catch (Exception e){
          this.maxWidth=0;
        }
        try{
          // Only a number format error is caught here; height runs to the end of the string.
          this.height =  Integer.valueOf(metrics.substring(indexes[3]+1,metrics.length()));
        }catch (NumberFormatException e){
          this.height=0;

        }
      } else{
        this.maxLines = 0;
        this.splitIndex = 0;
        this.textWidth =0;
        this.maxWidth =0;
        this.height=0;
      }
  }
  public final void draw(int x, int y, int colorBG, int colorText) {

    // Draws every line and the image, if one is set.
    drawLines(x, y, colorText, colorBG, 0, maxLines, true);
  }
}
